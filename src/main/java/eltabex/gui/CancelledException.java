package eltabex.gui;

/** Thrown when the user cancels an operation. */
public class CancelledException extends Exception {
    private static final long serialVersionUID = 1L;

    public CancelledException() {
        super("Cancelled");
    }

    public CancelledException(String message) {
        super(message);
    }
}
