package org.solridor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.solridor.newgui.ApplicationPanel;
import org.solridor.newgui.DialogPanel;

/**
 * The music manager started in this JVM as README says: MainNewUI on a base folder whose
 * App/native_exec/linux links to Debian's ffmpeg, with its per-user folder in a new home and
 * English texts. Finds what the window shows. Each test class gets a JVM of its own (surefire
 * settings), since the program keeps its state in static fields.
 */
public final class RunningProgram {

	public final Path base;
	public final Path home;
	public final DialogPanel dialogPanel;
	public final ApplicationPanel applicationPanel;

	private RunningProgram(Path base, Path home, DialogPanel dialogPanel) {
		this.base = base;
		this.home = home;
		this.dialogPanel = dialogPanel;
		this.applicationPanel = (ApplicationPanel) dialogPanel.getComponent(0);
	}

	public static RunningProgram start(Path dir) throws Exception {
		Path base = Files.createDirectories(dir.resolve("base"));
		Path exec = Files.createDirectories(base.resolve("App/native_exec/linux"));
		Files.createSymbolicLink(exec.resolve("ffmpeg"), Paths.get("/usr/bin/ffmpeg"));
		Files.createSymbolicLink(exec.resolve("ffprobe"), Paths.get("/usr/bin/ffprobe"));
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
		return new RunningProgram(base, home, found[0]);
	}

	/** Waits for a showing component of the type that passes the test, and returns it. */
	public <T extends Component> T waitFor(Class<T> type, Predicate<T> test) throws Exception {
		Object[] found = new Object[1];
		waitUntil(() -> (found[0] = find(dialogPanel, type, test)) != null, type.getSimpleName());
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
