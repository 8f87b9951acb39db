/*
 * Wraps a SongTreeModel in a JTree inside a scroll pane that fills this panel, with the tree's
 * root hidden so only its children show. The model and the tree are built once in the constructor
 * and returned by the getters, so callers fill or listen on the same instances the panel displays.
 */
package org.solridor.newgui.library;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.log4j.Logger;
import org.solridor.ClassPathUtil;

/**
 * This is a tree that's made specifically to show the list of all the Songs and Playlists in the
 * MusicLibrary.
 */
@SuppressWarnings("serial")
public class SongTreePanel extends JPanel {

  private static final Logger log = Logger.getLogger(SongTreePanel.class);

  private JTree tree;

  /**
   * Created once in initComponents and never replaced, so data or listeners added through
   * getTreeModel stay attached to the displayed tree.
   */
  private SongTreeModel treeModel;

  /**
   * Constructor. Calls initcomponents
   */
  public SongTreePanel() {
    initComponents();
  }

  /**
   * Get the underlying SongTreeModel.
   * 
   * @return the tree model
   */
  public SongTreeModel getTreeModel() {
    return treeModel;
  }

  private void initComponents() {
    setLayout(new GridBagLayout());

    treeModel = new SongTreeModel();

    tree = new JTree(treeModel);
    DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();

    // If any of the three icons fails to load, the error is logged and the remaining setters are
    // skipped, leaving the renderer's default icons for those states; the tree is still built.
    try {
      renderer.setClosedIcon(new ImageIcon(ClassPathUtil
          .loadFileFromClassPath("icons/add_16_bleu_with_border.png")));
      renderer.setOpenIcon(new ImageIcon(ClassPathUtil
          .loadFileFromClassPath("icons/remove_16_bleu_with_border.png")));
      renderer.setLeafIcon(new ImageIcon(ClassPathUtil
          .loadFileFromClassPath("icons/music_score_16_bleu.png")));
    }
    catch (Exception exc) {
      log.error("Error: " + exc, exc);
    }

    tree.setCellRenderer(renderer);
    // Hiding the root puts its children at the top level of the view.
    tree.setRootVisible(false);
    JScrollPane scrollPane = new JScrollPane(tree);

    // REMAINDER in both directions, BOTH fill and weights of 1.0 make the scroll pane the only
    // cell, stretched to the panel's full size less a 5-pixel inset.
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.gridheight = GridBagConstraints.REMAINDER;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.anchor = GridBagConstraints.PAGE_START;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.insets = new Insets(5, 5, 5, 5);

    add(scrollPane, constraints);

    // Non-opaque so the parent's background shows through the insets.
    setOpaque(false);
  }

  /**
   * Gets the actual tree component
   * 
   * @return the JTree
   */
  public JTree getTree() {
    return tree;
  }

}
