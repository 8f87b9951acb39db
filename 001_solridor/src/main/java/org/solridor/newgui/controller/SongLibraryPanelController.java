/*
 * Connects the song library's grouping and search controls to the song tree model. Grouping
 * changes go to SongTreeModel.changeGroupingOption, and errors are logged. Search text goes to
 * FilteredSongLibrary, which sits between SongLibrary and the tree model. It forwards only songs
 * whose lower-cased, accent-stripped title contains the filter. It remembers what it forwarded so
 * it can remove exactly those songs later: a narrower filter prunes that set, any other change
 * empties the tree and re-registers with the library.
 */
package org.solridor.newgui.controller;

import java.text.Normalizer;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.solridor.Song;
import org.solridor.SongLibrary;
import org.solridor.SongLibraryListener;
import org.solridor.newgui.library.GroupingAndSearchPanel;
import org.solridor.newgui.library.GroupingPanel;
import org.solridor.newgui.library.SearchPanel;
import org.solridor.newgui.library.SongLibraryPanel;
import org.solridor.newgui.library.SongTreeModel;
import org.solridor.newgui.library.SongTreePanel;

public class SongLibraryPanelController {
	private static final Logger log = Logger.getLogger(SongLibraryPanelController.class);
	
	private GroupingAndSearchPanel groupingAndSearchPanel;
	private GroupingPanel groupingPanel;
	private SearchPanel searchPanel;
	private SongTreePanel treePanel;
	private SongTreeModel treeModel;
	
	public SongLibraryPanelController(SongLibraryPanel panel) {
		this.groupingAndSearchPanel = panel.getGroupingAndSearchPanel();
		this.groupingPanel = groupingAndSearchPanel.getGroupingPanel();
		this.searchPanel = groupingAndSearchPanel.getSearchPanel();
		this.treePanel = panel.getSongTreePanel();
		this.treeModel = treePanel.getTreeModel();
		initFilteredSongLibrary();
		initGroupingManagement();
	}

	private void initFilteredSongLibrary() {
		// The tree model is the sub-listener, so the tree only ever receives songs that passed the
		// filter.
		FilteredSongLibrary filtered = new FilteredSongLibrary(treeModel);
		searchPanel.setListener(filtered);
	}
	
	private void initGroupingManagement() {
		groupingPanel.setListener(new GroupingPanel.Listener() {
			@Override
			public void groupingOptionChanged(
					GroupingPanel.GroupingOption newGroupingOption) {
				try {
					log.info("Changing Grouping Option: " + newGroupingOption);
					treeModel.changeGroupingOption(newGroupingOption);
					log.info("Grouping Option Changed: " + newGroupingOption);
				} catch (Throwable t) {
					// Catching Throwable keeps a failed regrouping from escaping the listener. The
					// failure only reaches the log.
					log.error("Error changing grouping options: " + t, t);
				}
			}
		});
	}
	
	private static final class FilteredSongLibrary implements SongLibraryListener, SearchPanel.Listener {
		private String filter;
		private SongLibraryListener subListener;
		/**
		 * Mirrors exactly the songs sent to the tree model, so removals are sent only for songs
		 * the tree was given.
		 */
		private Set<Song> matchingSongs = new HashSet<Song>();
		
		/**
		 * After NFD decomposition an accented letter becomes a base letter plus combining marks.
		 * This pattern strips the marks, so "é" ends up as "e".
		 */
		private Pattern removeAccentPattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

		private FilteredSongLibrary(SongLibraryListener subListener) {
			this.subListener = subListener;
			SongLibrary.getInstance().addListener(this);
		}
		
		private void setFilter(String filter) {
			try {
				String oldFilter = this.filter;
				log.info("Original Filter: [" + filter + "]");
				// A null filter means no filtering. Otherwise the filter is normalized the same
				// way titles are, so both sides compare alike.
				this.filter = filter == null ? null : removeAccents(filter.toLowerCase());
				log.info("Normalized Filter: [" + this.filter + "]");
				// When the new filter contains the old one, only songs already shown can still
				// match. Example: "be" to "bea" rechecks the current set, and a song titled "Bed"
				// is removed. Starting from null, every song matched before, so pruning works too.
				if (oldFilter == null || (this.filter != null && this.filter.contains(oldFilter))) { // new filter contains the previous one.
					log.info("New filter contains the previous one - Limiting filtering to current songs");
					// Removals are collected first because removing from matchingSongs while
					// iterating it would throw ConcurrentModificationException.
					Set<Song> toRemove = new HashSet<Song>();
					for (Song alreadyMatching : matchingSongs) {
						if (!matchesFilter(alreadyMatching)) {
							toRemove.add(alreadyMatching);
							subListener.songRemoved(alreadyMatching);
						}
					}
					matchingSongs.removeAll(toRemove);
				} else {
					// A broader or different filter, such as "bea" to "be" or to null, may admit
					// songs not currently shown. The tree is emptied of every forwarded song
					// first.
					for (Song alreadyMatching : matchingSongs) {
						subListener.songRemoved(alreadyMatching);
					}
					matchingSongs.clear();
					// Re-registering with the library is the only step that brings songs back in
					// after the clear. It must come after matchingSongs is emptied.
					SongLibrary.getInstance().removeListener(this);
					SongLibrary.getInstance().addListener(this);
				}
				log.info("Filter applied: " + matchingSongs.size() + " songs matching");
			} catch (Throwable t) {
				log.error("Error applying filter: " + t, t);
			}
		}

		private String removeAccents(String text) {
		    String normalizedString = Normalizer.normalize(text, Normalizer.Form.NFD);
		    return removeAccentPattern.matcher(normalizedString).replaceAll("");
		}

		private boolean matchesFilter(Song song) {
			if (filter == null) return true;
			// A song without a title never matches a non-null filter.
			if (song.getTitle() == null) return false;
			return removeAccents(song.getTitle().toLowerCase()).contains(filter);
		}
		
		@Override
		public void songAdded(Song song) {
			if (matchesFilter(song)) {
				matchingSongs.add(song);
				subListener.songAdded(song);
			}
		}

		@Override
		public void songUpdated(Song song) {
			// An update can move a song into or out of the filter. Relative to matchingSongs it
			// becomes an add, update or remove for the tree.
			if (matchesFilter(song)) {
				if (matchingSongs.contains(song)) {
					subListener.songUpdated(song);
				} else {
					matchingSongs.add(song);
					subListener.songAdded(song);
				}
			} else {
				if (matchingSongs.contains(song)) {
					matchingSongs.remove(song);
					subListener.songRemoved(song);
				}
			}
		}

		@Override
		public void songRemoved(Song song) {
			if (matchesFilter(song) && matchingSongs.contains(song)) {
				matchingSongs.remove(song);
				subListener.songRemoved(song);				
			}
		}

		@Override
		public void searchTextChanged(String newText) {
			// Non-blank text is trimmed before normalizing, so " Beat " becomes the filter "beat";
			// blank text means no filter.
			if (newText == null || newText.trim().length() == 0)
				setFilter(null);
			else
				setFilter(newText.trim());
		}
	}
}
