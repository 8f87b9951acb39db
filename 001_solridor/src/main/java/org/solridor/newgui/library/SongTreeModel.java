/*
 * Swing tree model that shows library songs in up to two levels. Under a root node come group
 * names (album or author), then songs. With grouping NONE, the songs hang directly under the root.
 * Library callbacks and regrouping requests are first moved onto the event dispatch thread. They
 * then update organizationLevel (sorted group names) and subLevels (title-sorted songs per group)
 * and fire matching TreeModelEvents. A song with no album or author goes to the DUMMY group, which
 * always sorts first.
 */
package org.solridor.newgui.library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.solridor.Song;
import org.solridor.SongLibraryListener;
import org.solridor.newgui.library.GroupingPanel.GroupingOption;
import org.solridor.text.TextRepository;

public class SongTreeModel implements TreeModel, SongLibraryListener
{
	private static final Logger log = Logger.getLogger(SongTreeModel.class);
	
	/**
	 * Localised placeholder used as the group key for songs missing the grouping value, and as the
	 * only key in NONE mode. The comparator checks it by identity, so only this exact instance
	 * sorts as the placeholder.
	 */
	private static final String DUMMY = TextRepository.getText("NotSpecified");
	
	private GroupingOption grouping = GroupingOption.NONE;
	
	/**
	 * Group names kept in organizationComp order at all times, because binarySearch on this list
	 * relies on it. In NONE mode it holds DUMMY, but the root does not display it.
	 */
	private List<String> organizationLevel = new ArrayList<String>();
	
	/**
	 * Maps each group name to its songs, kept in songComp order. Its keys are kept in step with
	 * organizationLevel.
	 */
	private Map<String, List<Song>> subLevels = new HashMap<String, List<Song>>();
	
	/**
	 * A blank Song titled "Root" that serves only as the root node. All checks against it use ==.
	 */
	private Song root;

	private OrganizationComparator organizationComp = new OrganizationComparator();
	private SongComparator songComp = new SongComparator();
	
	/**
	 * Firing iterates over a snapshot of this list, so a listener may add or remove listeners
	 * while an event is being dispatched.
	 */
	private CopyOnWriteArrayList<TreeModelListener> listeners = new CopyOnWriteArrayList<TreeModelListener>();

	public SongTreeModel()
	{
		root = new Song();
		root.setTitle("Root");
	}
	
	/**
	 * Off the event thread, the call is reposted and returns at once, so the change happens later.
	 * On the event thread, all songs are gathered and the structures cleared. A structure change
	 * is fired so views drop their nodes, then every song is re-added through songAdded, which
	 * runs immediately here and fires one insertion per group and song.
	 */
	public void changeGroupingOption(final GroupingOption newOption)
	{
		if(!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						changeGroupingOption(newOption);
					}
				});
			return;
		}
		
		grouping = newOption;
		
		List<Song> existingSongs = new LinkedList<Song>();
		for(List<Song> songsList : subLevels.values())
		{
			existingSongs.addAll(songsList);
		}
		organizationLevel.clear();
		subLevels.clear();
		
		fireStructureChanged();
		
		for(Song song : existingSongs)
		{
			songAdded(song);
		}
	}
	
    /**
     * Returns the root of the tree.
     *
     * @return  the root of the tree
     */
	public Object getRoot()
	{
		return root;
	}
	
    /**
     * Returns the child of <I>parent</I> at index <I>index</I> in the parent's 
     * child array.  <I>parent</I> must be a node previously obtained from
     * this data source. This should not return null 
     * if <i>index</i> 
     * is a valid index for <i>parent</i> (that is <i>index</i> >= 0 && 
     * <i>index</i> < getChildCount(<i>parent</i>)).
     *
     * @param   parent  a node in the tree, obtained from this data source
     * @return  the child of <I>parent</I> at index <I>index</I>
     */
	public Object getChild(Object parent, int index)
	{
		Object value;
		if(parent == root)
		{
			// In NONE mode the root's children are the songs of the DUMMY list. Otherwise they are
			// the group names, and any non-root parent is taken to be a group key.
			if(grouping == GroupingOption.NONE)
			{
				value = subLevels.get(DUMMY).get(index);
			}
			else
			{
				value = organizationLevel.get(index);
			}
		}
		else
		{
			value = subLevels.get(parent).get(index);
		}
		return value;
	}

    /**
     * Returns the number of children of <I>parent</I>.  Returns 0 if the node
     * is a leaf or if it has no children.  <I>parent</I> must be a node 
     * previously obtained from this data source.
     *
     * @param   parent  a node in the tree, obtained from this data source
     * @return  the number of children of the node <I>parent</I>
     */
	public int getChildCount(Object parent)
	{
		int value;
		if(parent == root)
		{
			if(grouping == GroupingOption.NONE)
			{
				// The DUMMY list does not exist until the first song is added, so an empty library
				// reports 0 here.
				value = subLevels.get(DUMMY) != null ? subLevels.get(DUMMY).size() : 0;
			}
			else
			{
				value = organizationLevel.size();
			}
		}
		else if(parent instanceof String)
		{
			value = subLevels.get((String)parent).size();
		}
		else
		{
			value = 0;
		}
		return value;
	}
	
    /**
     * Returns true if <I>node</I> is a leaf.  
     * It is possible for this method to return false 
     * even if <I>node</I> has no children. 
     * A directory in a filesystem, for example, 
     * may contain no files; the node representing 
     * the directory is not a leaf, but it also has no children.
     *
     * @param   node  a node in the tree, obtained from this data source
     * @return  true if <I>node</I> is a leaf
     */
	public boolean isLeaf(Object node)
	{
		// The root is itself a Song, so it must be excluded explicitly.
		return (node != root && node instanceof Song);
	}
	
    /**
     * Messaged when the user has altered the value for the item identified
     * by <I>path</I> to <I>newValue</I>. Nothing is done here.
     *
     * @param path path to the node that the user has altered.
     * @param newValue the new value from the TreeCellEditor.
     */
	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}

    /**
     * Returns the index of child in parent, or -1 if it is not found.
     *
     * @param parent a note in the tree, obtained from this data source
     * @param child the node we are interested in
     * @return the index of the child in the parent, or -1
     */
	public int getIndexOfChild(Object parent, Object child)
	{
		int index;
		if(parent == root)
		{
			if(grouping == GroupingOption.NONE)
			{
				index = subLevels.get(DUMMY) != null ? subLevels.get(DUMMY).indexOf((Song)child) : -1;
				if(index < 0) index = -1;
			}
			else
			{
				// Names that differ only in case sort as equal, so the exact name is looked up.
				index = organizationLevel.indexOf(child);
				if(index < 0) index = -1;
			}
		}
		else
		{
			// Lookup uses Song.equals. A parent that is not a current group key has no list.
			index = subLevels.get((String)parent).indexOf((Song)child);
			if(index < 0) index = -1;
		}
		return index;
	}

    /**
     * Adds a listener for the TreeModelEvent posted after the tree
     * changes.
     *
     * @see     #removeTreeModelListener
     * @param   l       the listener to add
     */
	public void addTreeModelListener(TreeModelListener l)
	{
		// Duplicate registrations are ignored, so a listener is notified once per event.
		if(!listeners.contains(l)) listeners.add(l);
	}

    /**
     * Removes a listener previously added with addTreeModelListener.
     *
     * @see     #addTreeModelListener
     * @param   l       the listener to remove
     */
	public void removeTreeModelListener(TreeModelListener l)
	{
		listeners.remove(l);
	}
	
	private void fireNodesInserted(TreeModelEvent evt)
	{
		for(TreeModelListener listener : listeners)
		{
			try
			{
				listener.treeNodesInserted(evt);
			}
			catch(Throwable t)
			{
				log.error("Error: " + t, t);
			}
		}
	}

	private void fireNodesUpdated(TreeModelEvent evt)
	{
		for(TreeModelListener listener : listeners)
		{
			try
			{
				listener.treeNodesChanged(evt);
			}
			catch(Throwable t)
			{
				log.error("Error: " + t, t);
			}
		}

	}

	private void fireNodesRemoved(TreeModelEvent evt)
	{
		for(TreeModelListener listener : listeners)
		{
			try
			{
				listener.treeNodesRemoved(evt);
			}
			catch(Throwable t)
			{
				log.error("Error: " + t, t);
			}
		}
	}

	private void fireStructureChanged()
	{
		for(TreeModelListener listener : listeners)
		{
			try
			{
				// The path holds only the root, which tells views to reload the whole tree.
				listener.treeStructureChanged(new TreeModelEvent(this, new Object[]{root}));
			}
			catch(Throwable t)
			{
				log.error("Error: " + t, t);
			}
		}
	}

	private static final class OrganizationComparator implements Comparator<String>
	{
		public int compare(String o1, String o2)
		{
			int value;
			// The placeholder sorts first. Other names sort case-insensitively: for example "abba"
			// comes before "Beatles", although plain compareTo would put "Beatles" first.
			if(o1 == DUMMY && o2 == DUMMY) value = 0;
			else if(o1 == DUMMY) value = -1;
			else if(o2 == DUMMY) value = 1;
			else value = o1.compareToIgnoreCase(o2);
			return value;
		}
	}

	private static final class SongComparator implements Comparator<Song>
	{
		public int compare(Song o1, Song o2)
		{
			// Songs with titles equal ignoring case compare as 0. The insertion position among
			// them then depends on where the binary search lands.
			return o1.getTitle().compareToIgnoreCase(o2.getTitle());
		}
	}

	public void songAdded(final Song song)
	{
		if(!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						songAdded(song);
					}
				});
			return;
		}
		
		// NONE, or a null album or author, sends the song to the DUMMY group.
		String sub = null;
		switch(grouping)
		{
		case ALBUM: sub = song.getAlbum(); break;
		case AUTHOR: sub = song.getAuthor(); break;
		case NONE: sub = DUMMY; break;
		}
		if(sub == null) sub = DUMMY;
		if(!organizationLevel.contains(sub))
		{
			int index = Collections.binarySearch(organizationLevel, sub, organizationComp);
			// The group is absent, so the search result is -(insertion point)-1. For example, with
			// ["Abba", "Queen"] and sub "Muse", the search returns -2 and the new group goes at
			// index 1. A name equal ignoring case ("ABBA") is found, and goes at that index.
			if(index < 0) index = -index - 1;
			organizationLevel.add(index, sub);
			subLevels.put(sub, new ArrayList<Song>());
			// In NONE mode the group node is hidden, so only the song insertion is reported.
			if(grouping != GroupingOption.NONE) fireNodesInserted(new TreeModelEvent(this, new Object[]{root}, new int[]{index}, new Object[]{sub}));
		}
		int index = Collections.binarySearch(subLevels.get(sub), song, songComp);
		// A non-negative result means an equal title exists, and the song is inserted at that
		// position.
		if(index < 0) index = -index - 1;
		subLevels.get(sub).add(index, song);
		// In NONE mode the song's parent in the view is the root, so the event path stops there.
		if(grouping != GroupingOption.NONE) fireNodesInserted(new TreeModelEvent(this, new Object[]{root, sub}, new int[]{index}, new Object[]{song}));
		else fireNodesInserted(new TreeModelEvent(this, new Object[]{root}, new int[]{index}, new Object[]{song}));
	}
	
	/**
	 * Re-files a song whose fields may have changed. The group for its current key is created if
	 * needed. If the song is not in that group, it has moved groups: it is removed from its old
	 * group (dropping that group if now empty) and inserted in sorted order. If it is in that
	 * group, only its position by title is rechecked.
	 */
	public void songUpdated(final Song song)
	{
		if(!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						songUpdated(song);
					}
				});
			return;
		}

		String newSub = null;
		switch(grouping)
		{
		case ALBUM: newSub = song.getAlbum(); break;
		case AUTHOR: newSub = song.getAuthor(); break;
		case NONE: newSub = DUMMY; break;
		}
		if(newSub == null) newSub = DUMMY;
		if(!organizationLevel.contains(newSub))
		{
			int index = Collections.binarySearch(organizationLevel, newSub, organizationComp);
			if(index < 0) index = -index - 1;
			organizationLevel.add(index, newSub);
			subLevels.put(newSub, new ArrayList<Song>());
			if(grouping != GroupingOption.NONE) fireNodesInserted(new TreeModelEvent(this, new Object[]{root}, new int[]{index}, new Object[]{newSub}));
		}
		
		// A negative index means the song is stored under a different key, or not stored at all.
		// In that case the loop below finds no old group and the song is only inserted.
		int currentIndex = subLevels.get(newSub).indexOf(song);
		
		if(currentIndex < 0)
		{
			// The song moved to another group: remove it from its old one first
			for(String sub: subLevels.keySet())
			{
				if(subLevels.get(sub).contains(song))
				{
					int oldIndex = subLevels.get(sub).indexOf(song);
					subLevels.get(sub).remove(oldIndex);
					fireNodesRemoved(new TreeModelEvent(this, new Object[]{root, sub}, new int[]{oldIndex}, new Object[]{song}));
					if(subLevels.get(sub).isEmpty())
					{
						subLevels.remove(sub);
						oldIndex = organizationLevel.indexOf(sub);
						organizationLevel.remove(sub);
						fireNodesRemoved(new TreeModelEvent(this, new Object[]{root}, new int[]{oldIndex}, new Object[]{sub}));
					}
					// Stopping here is required after subLevels.remove, because continuing to
					// iterate the HashMap key set after changing the map would throw
					// ConcurrentModificationException.
					break;
				}
			}
			int newIndex = Collections.binarySearch(subLevels.get(newSub), song, songComp);
			if(newIndex < 0) newIndex = -newIndex - 1;
			subLevels.get(newSub).add(newIndex, song);
			fireNodesInserted(new TreeModelEvent(this, new Object[]{root, newSub}, new int[]{newIndex}, new Object[]{song}));
		}
		else
		{
			// The insertion point is computed on the list that still contains the song at
			// currentIndex, because its title may have changed.
			int newIndex = Collections.binarySearch(subLevels.get(newSub), song, songComp);
			if(newIndex < 0) newIndex = -newIndex - 1;
			
			Object[] path;
			if(grouping == GroupingOption.NONE)
			{
				path = new Object[]{root};
			}
			else
			{
				path = new Object[]{root, newSub};
			}
			
			if(newIndex == currentIndex)
			{
				// The song's position is unchanged, so a single change event is enough.
				fireNodesUpdated(new TreeModelEvent(this, path, new int[]{currentIndex}, new Object[]{song}));
			}
			else
			{
				subLevels.get(newSub).remove(currentIndex);
				fireNodesRemoved(new TreeModelEvent(this, path, new int[]{currentIndex}, new Object[]{song}));
				// After the removal, every position past currentIndex shifts left by one. For
				// example, currentIndex 0 with newIndex 3 becomes an insert at 2.
				if(currentIndex < newIndex) newIndex--;
				subLevels.get(newSub).add(newIndex, song);
				fireNodesInserted(new TreeModelEvent(this, path, new int[]{newIndex}, new Object[]{song}));
			}
		}
	}
	
	/**
	 * Finds the song under the key it currently reports. A song not found there (index -1) is
	 * ignored.
	 */
	public void songRemoved(final Song song)
	{
		if(!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						songRemoved(song);
					}
				});
			return;
		}

		String sub = null;
		switch(grouping)
		{
		case ALBUM: sub = song.getAlbum(); break;
		case AUTHOR: sub = song.getAuthor(); break;
		case NONE: sub = DUMMY; break;
		}
		if(sub == null) sub = DUMMY;
		int index = subLevels.get(sub) != null ? subLevels.get(sub).indexOf(song) : -1;
		if(index >= 0)
		{
			subLevels.get(sub).remove(index);
			Object[] path;
			if(grouping == GroupingOption.NONE)
			{
				path = new Object[]{root};
			}
			else
			{
				path = new Object[]{root, sub};
			}
			fireNodesRemoved(new TreeModelEvent(this, path, new int[]{index}, new Object[]{song}));
			// In NONE mode an emptied DUMMY list is kept, so getChildCount keeps working and no
			// hidden group node is reported as removed.
			if(subLevels.get(sub).isEmpty() && grouping != GroupingOption.NONE)
			{
				subLevels.remove(sub);
				int oldIndex = organizationLevel.indexOf(sub);
				organizationLevel.remove(oldIndex);
				fireNodesRemoved(new TreeModelEvent(this, new Object[]{root}, new int[]{oldIndex}, new Object[]{sub}));
			}
		}
	}
}
