/**
 * Holds one bar row for ScrollPanel: an optional icon, its style and a fill percent; the
 * constructor sets kind to 322.
 */
public final class Badge {
    public short iconId;
    public short iconStyle;
    public int kind;
    public int percent;

    public Badge(short iconId, short iconStyle, int percent) {
        this.iconId = iconId;
        this.iconStyle = iconStyle;
        this.kind = 322;
        this.percent = percent;
    }
}
