package unnamed;

/**
 * A card a piece has picked up: ranks 0 to 4 show icons 18 and 19, a higher rank its own icon.
 */
public final class Card
{
    public int rank;
    public int icon;

    public Card(int rank, int icon) {
        this.rank = rank;
        this.icon = icon;
    }

    /**
     * Each of the six suits (the groups) owns three of the first eighteen icons.
     */
    public static int iconFor(int suit, int slot) {
        // slot is 0 to 2: suit 2, slot 1 gives icon 7.
        return suit * 3 + slot;
    }
}
