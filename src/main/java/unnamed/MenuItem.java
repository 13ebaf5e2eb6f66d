package unnamed;

/**
 * One row of the records box: the group raced and the text shown in its right column.
 */
public final class MenuItem
{
    /**
     * kind is saved as one byte and textId as a short.
     */
    public int kind;
    public int textId;

    public MenuItem(int kind, int textId) {
        this.kind = kind;
        this.textId = textId;
    }
}
