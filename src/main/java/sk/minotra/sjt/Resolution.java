/*
 * Computes layout values for a screen of width W and height H and stores them in public static
 * fields that other code reads after Calculate runs. Calculate first sets defaults: dialog grid
 * sizes, a left margin scaled from the width, a top margin derived from the height, and zero icon
 * offsets. A switch on the exact width then overrides some of them, and many width cases split
 * further by height ranges. Widths missing from the switch keep the defaults, and a height above a
 * case's last range keeps whatever that case set before its height chain.
 */
package sk.minotra.sjt;

// layout offsets and dialog sizes for the supported screen resolutions
public class Resolution {

    /**
     * Defaults to W*8/240 and is replaced by a fixed value in most width cases.
     */
    public static int Gam1MarginLeft;
    public static int Gam1IconDspX;
    public static int Gam2MarginTop;
    public static int Gam2IconDspY;
    public static int Gam3IconDspY;
    public static int DialogMainRows;
    public static int DialogMainCols;
    public static int DialogResultCols;
    public static int DialogResultRows;
    public static int DialogDeleteCols;
    public static int DialogDeleteRows;
    public static int IconLeftDspX;
    public static int IconRightDspX;
    /**
     * The defaults block never assigns this field, so it is zero only until some case sets it; a
     * later call with a width that leaves it alone keeps the earlier value.
     */
    public static int LabelDspY;

    /**
     * Must run before any field is read, since every field starts at zero; calling it again
     * overwrites everything except LabelDspY as described above.
     */
    public static void Calculate(int W, int H) {
        DialogMainCols = 10;
        DialogMainRows = 8;

        DialogResultCols = 10;
        DialogResultRows = 8;

        DialogDeleteCols = 10;
        DialogDeleteRows = 3;

        // Multiplying before dividing keeps integer precision, e.g. W=176 gives 1408/240 = 5 and
        // W=128 gives 1024/240 = 4.
        Gam1MarginLeft = W * 8 / 240;
        Gam1IconDspX = 0;
        // H >> 1 halves a non-negative height, so this is roughly H/2 minus 15/32 of H, e.g. H=320
        // gives 160 - 150 = 10 and H=400 gives 200 - 187 = 13 after truncating 187.5.
        Gam2MarginTop = (H >> 1) - (H * 150 / 320);
        Gam2IconDspY = 0;
        Gam3IconDspY = 0;
        IconLeftDspX = 0;
        IconRightDspX = 0;

        // There is no default branch, so an unlisted width such as 300 keeps the default grid
        // sizes, computed margins and zero offsets.
        switch (W) {
            case 128:
                DialogResultCols = 11;
                DialogResultRows = 7;
                Gam1MarginLeft = 14;
                Gam1IconDspX = -6;
                Gam3IconDspY = -1;

                // The ranges are tested with <= in ascending order, so H=140 lands in the second
                // branch; a height above 160 keeps DialogMainRows 8 and the computed top margin.
                if (H <= 128) {
                    DialogMainRows = 6;
                    DialogResultRows = 6;
                    Gam2MarginTop = 2;
                } else if (H <= 142) {
                    DialogMainRows = 9;
                    Gam2MarginTop = 9;
                } else if (H <= 149) {
                    DialogMainRows = 8;
                    Gam2MarginTop = 12;
                } else if (H <= 160) {
                    DialogMainRows = 7;
                    Gam2MarginTop = 17;
                }
                break;

            case 176:
                DialogMainCols = 7;
                DialogMainRows = 5;
                DialogResultCols = 7;
                DialogResultRows = 5;
                Gam1MarginLeft = 13;
                Gam2IconDspY = 3;
                DialogDeleteCols = 7;
                DialogDeleteRows = 2;

                // A height above 220 matches no branch, e.g. H=240 keeps the computed top margin
                // 120 - 112 = 8 together with Gam2IconDspY 3 set above.
                if (H <= 195) {
                    Gam2MarginTop = 1;
                    Gam2IconDspY = -1;
                    Gam3IconDspY = -3;
                } else if (H <= 208) {
                    Gam2MarginTop = 6;
                } else if (H <= 220) {
                    Gam2MarginTop = 12;
                }

                break;

            case 208:
                DialogMainCols = 8;
                DialogMainRows = 5;
                DialogResultCols = 7;
                DialogResultRows = 5;
                Gam1MarginLeft = 29;
                Gam1IconDspX = -11;
                Gam2MarginTop = 6;
                Gam2IconDspY = 3;
                IconLeftDspX = 10;
                IconRightDspX = -8;

                break;

            case 220:
                DialogMainCols = 12;
                DialogMainRows = 10;
                DialogResultCols = 11;
                DialogResultRows = 8;
                Gam1MarginLeft = 60;
                Gam1IconDspX = -38;
                Gam2MarginTop = 26;
                Gam3IconDspY = -1;
                IconLeftDspX = 40;
                IconRightDspX = -27;

                break;

            case 240:
                // This column count applies to every height, but the two lowest height branches
                // replace it with 8; a height above 432 keeps 11 columns, 8 main rows and the
                // computed margins.
                DialogMainCols = 11;

                if (H <= 260) {
                    DialogMainCols = 8;
                    DialogMainRows = 7;
                    DialogResultCols = 7;
                    DialogResultRows = 6;
                    Gam1MarginLeft = 45;
                    Gam1IconDspX = -24;
                    Gam2MarginTop = 32;
                    Gam2IconDspY = 3;
                    IconLeftDspX = 28;
                    IconRightDspX = -18;

                } else if (H <= 287) {
                    DialogMainCols = 8;
                    DialogMainRows = 8;
                    DialogResultCols = 7;
                    DialogResultRows = 6;
                    Gam1MarginLeft = 45;
                    Gam1IconDspX = -24;
                    Gam2MarginTop = 45;
                    Gam2IconDspY = 3;
                    IconLeftDspX = 28;
                    IconRightDspX = -18;
                } else if (H <= 300) {
                    // From here on the branches leave DialogMainCols at the 11 set before the
                    // chain.
                    DialogMainRows = 7;
                    DialogResultCols = 7;
                    DialogResultRows = 7;
                    Gam1MarginLeft = 13;
                    Gam2MarginTop = 1;
                    Gam2IconDspY = -6;
                    Gam3IconDspY = -7;
                } else if (H <= 307) {
                    DialogMainRows = 7;
                    DialogResultCols = 7;
                    DialogResultRows = 7;
                    Gam1MarginLeft = 13;
                    Gam2MarginTop = 4;
                    Gam2IconDspY = -6;
                    Gam3IconDspY = -7;
                } else if (H <= 320) {
                    // For H from 308 to 320 the top margin stays computed, e.g. H=320 gives 10,
                    // and Gam1MarginLeft stays 240*8/240 = 8.
                    DialogDeleteCols = 11;
                    DialogMainRows = 8;
                } else if (H <= 348) {
                    DialogDeleteCols = 11;
                    DialogMainRows = 8;
                    Gam2MarginTop = 24;
                } else if (H <= 400) {
                    DialogDeleteCols = 11;
                    DialogMainRows = 10;
                    Gam2MarginTop = 50;
                } else if (H <= 432) {
                    DialogDeleteCols = 11;
                    DialogMainRows = 10;
                    Gam2MarginTop = 66;
                }
                break;


            case 320:
                // A height above 480 matches neither branch, so W=320 then keeps all defaults
                // including a left margin of 320*8/240 = 10.
                if (H <= 240) {
                    DialogMainRows = 6;
                    DialogResultCols = 8;
                    DialogResultRows = 5;
                    Gam1MarginLeft = 85;
                    Gam1IconDspX = -50;
                    Gam2MarginTop = 22;
                    Gam2IconDspY = 3;
                    IconLeftDspX = 62;
                    IconRightDspX = -45;
                } else if (H <= 480) {
                    DialogMainCols = 8;
                    DialogMainRows = 7;
                    DialogResultCols = 8;
                    DialogResultRows = 6;
                    Gam1MarginLeft = 13;
                    Gam2MarginTop = 26;

                    Gam2IconDspY = 11;
                    Gam3IconDspY = 7;
                    LabelDspY = -4;

                    DialogDeleteCols = 8;
                }
                break;
            case 352:
                DialogMainCols = 12;
                DialogMainRows = 10;
                DialogResultCols = 10;
                DialogResultRows = 9;
                Gam1MarginLeft = 64;
                Gam1IconDspX = -40;
                Gam2MarginTop = 58;
                IconLeftDspX = 45;
                IconRightDspX = -35;
                break;
            case 360:
                // These two values hold for the 401 to 640 ranges and above; the H <= 400 branch
                // resets both, to 13 columns and a label offset of 0.
                DialogMainCols = 9;
                LabelDspY = -4;
                if (H <= 400) {
                    Gam1MarginLeft = 68;
                    Gam1IconDspX = -40;
                    Gam2MarginTop = 50;
                    IconLeftDspX = 50;
                    IconRightDspX = -35;
                    DialogMainCols = 13;
                    DialogDeleteCols = 13;
                    DialogMainRows = 10;
                    LabelDspY = 0;
                } else if (H <= 480) {
                    DialogMainRows = 7;
                    DialogResultCols = 7;
                    DialogResultRows = 6;
                    Gam2MarginTop = 6;
                    Gam3IconDspY = -5;
                } else if (H <= 640) {
                    DialogMainRows = 10;
                    DialogResultCols = 9;
                    DialogResultRows = 8;
                    Gam2MarginTop = 89;
                    Gam2IconDspY = 12;
                    Gam3IconDspY = 5;
                }
                break;

            case 480:
                DialogMainCols = 12;
                DialogResultCols = 12;
                DialogResultRows = 9;
                // These icon offsets apply to tall screens; the two lowest height branches set
                // them back to 0.
                Gam2IconDspY = 18;
                Gam3IconDspY = 10;

                if (H <= 320) {
                    DialogMainCols = 14;
                    DialogMainRows = 8;
                    DialogResultCols = 8;
                    DialogResultRows = 8;
                    Gam1MarginLeft = 128;
                    Gam1IconDspX = -85;
                    Gam2MarginTop = 10;
                    Gam2IconDspY = 0;
                    IconLeftDspX = 105;
                    IconRightDspX = -75;
                    Gam3IconDspY = 0;
                    LabelDspY = 0;
                } else if (H <= 360) {
                    DialogMainCols = 14;
                    DialogMainRows = 10;
                    Gam1MarginLeft = 128;
                    Gam1IconDspX = -85;
                    Gam2MarginTop = 30;
                    Gam2IconDspY = 0;
                    IconLeftDspX = 105;
                    IconRightDspX = -75;
                    Gam3IconDspY = 0;
                    LabelDspY = 0;
                } else if (H <= 640) {
                    DialogMainRows = 9;
                    Gam2MarginTop = 11;
                    Gam2IconDspY = -2;
                    Gam3IconDspY = -7;
                    LabelDspY = -6;
                } else if (H <= 696) {
                    DialogMainRows = 10;
                    Gam2MarginTop = 21;
                    LabelDspY = -6;
                } else if (H <= 800) {
                    DialogMainRows = 12;
                    Gam2MarginTop = 94;
                    LabelDspY = -6;
                } else if (H <= 854) {
                    DialogMainRows = 14;
                    Gam2MarginTop = 121;
                }
                break;

            case 540:
                // Height is ignored for this width, and Gam1MarginLeft stays at the computed
                // 540*8/240 = 18.
                DialogDeleteCols = 12;
                DialogDeleteRows = 3;
                DialogMainCols = 13;
                DialogMainRows = 14;
                DialogResultCols = 12;
                DialogResultRows = 10;
                Gam2MarginTop = 140;
                Gam2IconDspY = -3;
                Gam3IconDspY = -8;
                LabelDspY = -6;
                break;

            case 600:
                DialogDeleteCols = 12;
                DialogDeleteRows = 3;
                DialogMainCols = 13;
                DialogMainRows = 14;
                DialogResultCols = 12;
                DialogResultRows = 10;
                Gam1MarginLeft = 48;
                Gam2MarginTop = 172;
                Gam1IconDspX = -20;
                Gam2IconDspY = -3;
                Gam3IconDspY = -8;
                LabelDspY = -6;
                IconLeftDspX = 30;
                IconRightDspX = -20;
                break;

            case 640:
                // Every height above 480 takes the else branch, which matches the 600 width case
                // except for its left margins.
                if (H <= 480) {
                    DialogMainCols = 13;
                    DialogMainRows = 8;
                    DialogResultCols = 9;
                    DialogResultRows = 6;
                    Gam1MarginLeft = 152;
                    Gam1IconDspX = -100;
                    Gam2MarginTop = 6;
                    Gam3IconDspY = -5;
                    LabelDspY = -4;
                    IconLeftDspX = 120;
                    IconRightDspX = -80;
                } else {
                    DialogDeleteCols = 12;
                    DialogDeleteRows = 3;
                    DialogMainCols = 13;
                    DialogMainRows = 14;
                    DialogResultCols = 12;
                    DialogResultRows = 10;
                    Gam1MarginLeft = 68;
                    Gam2MarginTop = 172;
                    Gam1IconDspX = -35;
                    Gam2IconDspY = -3;
                    Gam3IconDspY = -8;
                    LabelDspY = -6;
                    IconLeftDspX = 30;
                    IconRightDspX = -20;
                }
                break;
        }
    }
}
