package org.solridor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.solridor.newgui.ApplicationPanel;
import org.solridor.newgui.DialogPanel;
import org.solridor.newgui.panels.OKPanel;
import org.solridor.newgui.playlist.SingleSongPanel;

/**
 * The music manager started in this JVM as README says: MainNewUI on a base folder whose
 * App/native_exec/linux links to Debian's ffmpeg, with its per-user folder in a new home and
 * English texts. Finds what the window shows. Each test class gets a JVM of its own (surefire
 * settings), since the program keeps its state in static fields.
 */
public final class RunningProgram {

	public final Path home;
	public final DialogPanel dialogPanel;
	public final ApplicationPanel applicationPanel;

	private RunningProgram(Path home, DialogPanel dialogPanel) {
		this.home = home;
		this.dialogPanel = dialogPanel;
		this.applicationPanel = (ApplicationPanel) dialogPanel.getComponent(0);
	}

	public static RunningProgram start(Path dir) throws Exception {
		Path base = dir.resolve("base");
		linkFFMpeg(base);
		Path home = dir.resolve("home");
		Files.writeString(Files.createDirectories(home.resolve("Solridor")).resolve("solridor.properties"), "lang=en\n");
		System.setProperty("user.home", home.toString());
		MainNewUI.main(new String[] { base.toString() });
		DialogPanel[] found = new DialogPanel[1];
		waitUntil(() -> {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof JFrame && frame.isShowing()) {
					found[0] = (DialogPanel) ((JFrame) frame).getContentPane().getComponent(0);
				}
			}
			return found[0] != null;
		}, "main window");
		return new RunningProgram(home, found[0]);
	}

	/** Links Debian's ffmpeg and ffprobe where the program looks for them under a base folder. */
	public static void linkFFMpeg(Path base) throws Exception {
		Path exec = Files.createDirectories(base.resolve("App/native_exec/linux"));
		Files.createSymbolicLink(exec.resolve("ffmpeg"), Paths.get("/usr/bin/ffmpeg"));
		Files.createSymbolicLink(exec.resolve("ffprobe"), Paths.get("/usr/bin/ffprobe"));
	}

	/** Writes a tone of the given length with ffmpeg; metadata as "key=value" (title=..., artist=...). */
	public static Path tone(Path file, int seconds, String... metadata) throws Exception {
		List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "quiet", "-y", "-f", "lavfi", "-i",
				"sine=frequency=440:sample_rate=44100:duration=" + seconds));
		for (String entry : metadata) {
			command.addAll(List.of("-metadata", entry));
		}
		command.add(file.toString());
		if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
			throw new AssertionError("ffmpeg failed for " + file);
		}
		return file;
	}

	/** Adds files and folders through the library's load button and closes the result message. */
	public void addToLibrary(Path... files) throws Exception {
		SwingUtilities.invokeAndWait(applicationPanel.getMainPanel().getSongLibraryFullPanel().getToolbarPanel().getLoadButton()::doClick);
		JFileChooser chooser = waitFor(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFiles(Arrays.stream(files).map(Path::toFile).toArray(File[]::new));
			chooser.approveSelection();
		});
		waitFor(OKPanel.class);
		click("OK");
	}

	/** Drops a file on a song button, as a file manager or the library tree does. */
	public void drop(int bank, int button, Path file) throws Exception {
		SingleSongPanel target = applicationPanel.getMainPanel().getPlayListFullPanel().getPlayListPanel()
				.getBankPanels()[bank].getSongPanels()[button];
		Transferable files = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return List.of(file.toFile());
			}
		};
		DropTarget dropTarget = target.getDropTarget();
		SwingUtilities.invokeAndWait(() -> dropTarget.drop(new DropTargetDropEvent(dropTarget.getDropTargetContext(),
				new Point(1, 1), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE) {
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return files.isDataFlavorSupported(flavor);
			}

			public Transferable getTransferable() {
				return files;
			}

			public void acceptDrop(int dropAction) {
			}

			public void dropComplete(boolean success) {
			}
		}));
	}

	/** Waits for a showing component of the type that passes the test, in any window, and returns it. */
	public <T extends Component> T waitFor(Class<T> type, Predicate<T> test) throws Exception {
		Object[] found = new Object[1];
		waitUntil(() -> {
			for (Window window : Window.getWindows()) {
				if ((found[0] = find(window, type, test)) != null) {
					return true;
				}
			}
			return false;
		}, type.getSimpleName());
		return type.cast(found[0]);
	}

	public <T extends Component> T waitFor(Class<T> type) throws Exception {
		return waitFor(type, c -> true);
	}

	/** Clicks the showing button with this text, on the event thread. */
	public void click(String text) throws Exception {
		AbstractButton button = waitFor(AbstractButton.class, b -> text.equals(b.getText()));
		SwingUtilities.invokeAndWait(button::doClick);
	}

	public static void waitUntil(java.util.concurrent.Callable<Boolean> condition, String what) throws Exception {
		for (int i = 0; i < 600; i++) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(what + " not reached");
	}

	private static <T> T find(Component c, Class<T> type, Predicate<T> test) {
		if (!c.isShowing()) {
			return null;
		}
		if (type.isInstance(c) && test.test(type.cast(c))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T result = find(child, type, test);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}
}
