// Stand-in for the phone's host program: starts the MIDlet the JAD (/boxing.jad) names, shows its screen in a
// 240x320 window and passes keys on. Keys: 0-9, * and # as on the keypad; arrows up -1, down -2, left -3,
// right -4; Enter fire -5; F1 or Q left soft key -6; F2 or W right soft key -7; Backspace clear -8.
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.Timer;

public class Launcher {
	public static void main(String[] args) throws Exception {
		File storage = new File("/sdcard/sym/");
		if (!storage.isDirectory() && !storage.mkdirs()) {
			System.err.println("warning: cannot create " + storage + ", sounds will not load");
		}
		Properties jad = new Properties();
		jad.load(new InputStreamReader(Launcher.class.getResourceAsStream("/boxing.jad"), StandardCharsets.UTF_8));
		String className = jad.getProperty("MIDlet-1").split(",")[2].trim();
		MIDlet midlet = (MIDlet) Class.forName(className).getDeclaredConstructor().newInstance();
		Method startApp = MIDlet.class.getDeclaredMethod("startApp");
		startApp.setAccessible(true);
		startApp.invoke(midlet);
		Display display = Display.getDisplay(midlet);
		EventQueue.invokeLater(() -> show(jad.getProperty("MIDlet-Name"), midlet, display));
	}

	private static void show(String title, MIDlet midlet, Display display) {
		JFrame frame = new JFrame(title);
		JComponent view = new JComponent() {
			protected void paintComponent(Graphics g) {
				BufferedImage screen = display.getScreen();
				synchronized (screen) {
					g.drawImage(screen, 0, 0, null);
				}
			}
		};
		view.setPreferredSize(new Dimension(240, 320));
		view.setFocusable(true);
		view.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int code = keyCode(e);
				if (code != 0) {
					display.keyEvent(code, true);
				}
			}

			public void keyReleased(KeyEvent e) {
				int code = keyCode(e);
				if (code != 0) {
					display.keyEvent(code, false);
				}
			}
		});
		frame.addWindowListener(new WindowAdapter() {
			public void windowIconified(WindowEvent e) {
				display.setShown(false);
			}

			public void windowDeiconified(WindowEvent e) {
				display.setShown(true);
			}
		});
		// Closing the window ends the process at once without calling destroyApp, whereas a
		// phone's application manager calls destroyApp when it ends a MIDlet.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(view);
		frame.setResizable(false);
		frame.pack();
		frame.setVisible(true);
		view.requestFocusInWindow();
		new Timer(33, e -> {
			if (midlet.isDestroyed()) {
				frame.dispose();
				System.exit(0);
			}
			view.repaint();
		}).start();
	}

	private static int keyCode(KeyEvent e) {
		char c = e.getKeyChar();
		if (c >= '0' && c <= '9' || c == '*' || c == '#') {
			return c;
		}
		switch (e.getKeyCode()) {
			case KeyEvent.VK_UP: return -1;
			case KeyEvent.VK_DOWN: return -2;
			case KeyEvent.VK_LEFT: return -3;
			case KeyEvent.VK_RIGHT: return -4;
			case KeyEvent.VK_ENTER: return -5;
			case KeyEvent.VK_F1: case KeyEvent.VK_Q: return -6;
			case KeyEvent.VK_F2: case KeyEvent.VK_W: return -7;
			case KeyEvent.VK_BACK_SPACE: return -8;
		}
		return 0;
	}
}
