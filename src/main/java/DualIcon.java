/**
 * Holds two icon ids, preset to 78 and 79, each paired with a count.
 */
public final class DualIcon {
    public short firstIcon = 78, firstCount, secondIcon = 79, secondCount;

    public DualIcon(short firstCount, short secondCount) {
        this.firstCount = firstCount;
        this.secondCount = secondCount;
    }
}
