// Stand-in for the phone's runtime: the repaint listener type AndroidRepaintListener extends.
package org.pelbelix.app.ui;

public interface DisplayRepaintListener {
}
