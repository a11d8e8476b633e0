/*
 * Immutable record of one pending chat edit: the cause, ADD or SET, and an index that is -1 for
 * adds and a 1-based message number for sets.
 */
package editor;

import Types.EditType;

import death.LastWordsCause;

public class EditSession {

    private final LastWordsCause cause;
    private final EditType type;
    private final int index;

    public EditSession(LastWordsCause cause, EditType type, int index) {
        this.cause = cause;
        this.type = type;
        this.index = index;
    }

    public LastWordsCause getCause() {
        return cause;
    }

    public EditType getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }
}
