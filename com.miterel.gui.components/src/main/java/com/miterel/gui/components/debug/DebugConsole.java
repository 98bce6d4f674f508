package com.miterel.gui.components.debug;

import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A window that shows what the program prints, for runs started with <code>-DDEBUG=true</code>.
 */
public class DebugConsole {

	private static final StringBuffer buffer = new StringBuffer();
	private static Text text;

	public static boolean debug() {
		return StringUtils.equalsIgnoreCase(System.getProperty("DEBUG"), "true");
	}

	/**
	 * Copies what is printed on the standard streams into the console, the streams keep printing.
	 */
	public static void startDebug(boolean out, boolean err) {
		if (out) {
			System.setOut(new PrintStream(new TeeStream(System.out), true));
		}
		if (err) {
			System.setErr(new PrintStream(new TeeStream(System.err), true));
		}
	}

	public static void showWindow(String title) {
		Shell shell = new Shell(Display.getDefault());
		shell.setText(title);
		shell.setLayout(new FillLayout());
		text = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		text.setText(buffer.toString());
		shell.setSize(700, 400);
		shell.open();
	}

	private static void append(final String s) {
		buffer.append(s);
		final Text target = text;
		if (target != null && !target.isDisposed()) {
			target.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!target.isDisposed()) {
						target.append(s);
					}
				}
			});
		}
	}

	private static class TeeStream extends OutputStream {

		private final PrintStream original;

		TeeStream(PrintStream original) {
			this.original = original;
		}

		@Override
		public void write(int b) {
			original.write(b);
			append(String.valueOf((char) b));
		}

		@Override
		public void write(byte[] b, int off, int len) {
			original.write(b, off, len);
			append(new String(b, off, len));
		}
	}
}
