/*
 * Scores a QR module grid under four penalty rules and decides which cells each of the eight data
 * masks flips. The rule methods read the grid through ByteMatrix.getArray, indexed as
 * [row][column] with rows running up to getHeight. They treat a cell equal to 1 as dark and 0 as
 * light, and each returns a non-negative point total. getDataMaskBit stands apart and needs only a
 * mask id and two coordinates. isWhiteHorizontal and isWhiteVertical serve only rule 3.
 */
package com.google.zxing.qrcode.encoder;

/**
 * Common code for masking the data area of the QR code.
 *   二维码中的数据区域是通过掩码图形与数据区域进行异或运算来完成掩码的。
 */
final class MaskUtil {

    /**
     * Apply masking penalty rule 1 and return the penalty. Find repetitive cells with the same color and
     * give penalty to them. Example: 00000 or 11111.
     * 
     * 规则一为，如果存在连续的相同颜色的 5 个以上模块（5个、6个、7个……就5(3)、6(4)、7(5)分），则算N1分（初始3分），
     * 每多一个模块算多一分；如果存在行、列重叠的模块，则会重复计算。
     */
    static int applyMaskPenaltyRule1(ByteMatrix matrix) {
        // Runs are scored in rows and in columns separately, so a cell inside both a horizontal
        // and a vertical run adds to both totals.
        return applyMaskPenaltyRule1Internal(matrix, true) + applyMaskPenaltyRule1Internal(matrix, false);
    }

    /** 计算某图形的"行、列"的规则1的得分**/
    private static int applyMaskPenaltyRule1Internal(ByteMatrix matrix, boolean isHorizontal) {
        // N1 is the score of a run of exactly five, and each cell beyond five adds one more point.
        final int N1 = 3;

        int penalty = 0;

        // In the vertical pass the roles swap, so each outer line is a column walked down its
        // height, and a non-square grid keeps the right bounds.
        int rows = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        int cols = isHorizontal ? matrix.getWidth() : matrix.getHeight();

        byte[][] image = matrix.getArray();

        for (int row = 0; row < rows; row++) {
            // Starting at -1 makes the first cell open a new run of length 1, since the cells
            // compared here hold 0 or 1.
            int lastVal = -1;
            int sameCount = 0;
            for (int col = 0; col < cols; col++) {
                // The array is indexed [y][x], so the vertical pass reads image[col][row] with col
                // running over the height.
                int val = isHorizontal ? image[row][col] : image[col][row];
                if (val == lastVal) {
                    sameCount++;
                } else {
                    lastVal = val;
                    // A run is scored when the colour changes. For example, a run of 7 gives 3 + 7
                    // - 5 = 5.
                    if (sameCount >= 5) {
                    	penalty += N1 + sameCount - 5;  // N1=3,计算规则一的同色连续个数后的得分
                    }
                    // The cell that broke the run is the first cell of the next run, so the count
                    // restarts at 1, not 0.
                    sameCount = 1;
                }
            }
            // A run that reaches the end of the line is not closed by a colour change, so it is
            // scored here.
            if (sameCount >= 5) {
            	penalty += N1 + sameCount - 5;  // N1=3,计算规则一的同色连续个数后的得分
            }
        }
        return penalty;
    }

    /**
     * @param mask the mask id.
     * @param i the first coordinate.
     * @param j the second coordinate.
     * @return true if the mask applies at this position.
     */
    static boolean getDataMaskBit(int mask, int i, int j) {
        int bit;

        // Each case reduces its formula to an int where 0 means masked. Cases 0, 1, 4, 6 and 7 end
        // in a 0 or 1, while 2, 3 and 5 can leave values such as 2, which also count as unmasked.
        switch (mask) {
        case 0:
            bit = (j + i) & 0x1;
            break;
        case 1:
            bit = j & 0x1;
            break;
        case 2:
            // Mask 2 depends only on i, so every third value of i is masked, whatever j is.
            bit = i % 3;
            break;
        case 3:
            bit = (j + i) % 3;
            break;
        case 4:
            bit = ((j / 2) + (i / 3)) & 0x1;
            break;
        case 5:
            // For i = 2 and j = 3 the product 6 is even and divisible by 3, giving 0 + 0 = 0, so
            // the cell is masked; any non-zero part leaves it unmasked.
            bit = (j * i);
            bit = (bit & 0x1) + (bit % 3);
            break;
        case 6:
            bit = (j * i);
            bit = ((bit & 0x1) + (bit % 3)) & 0x1;
            break;
        case 7:
            // For i = 1 and j = 2: 2 % 3 = 2 plus (3 & 1) = 1 gives 3, and 3 & 1 = 1, so that cell
            // is not masked.
            bit = (j * i) % 3 + ((i + j) & 0x1);
            bit = (bit & 0x1);
            break;
        default:
            throw new IllegalArgumentException("Invalid mask pattern: " + mask);
        }
        // The mask applies where the formula yields 0. For mask 0 at (1, 1), (1 + 1) & 1 = 0, so
        // that cell is masked. Any id outside 0..7 throws.
        return bit == 0;
    }

    /** Returns true if no cell in [off, len) of the row is dark. */
    private static boolean isWhiteHorizontal(byte[] ar, int off, int len) {
        // Bounds are clamped, so any part of the window outside the row is skipped. An empty range
        // such as [-4, 0) counts as all light.
        off = Math.max(off, 0);
        // len is an end index, not a count, so the call with (col + 7, col + 11) covers four
        // cells.
        len = Math.min(len, ar.length);
        for (int i = off; i < len; i++) {
            if (ar[i] == 1) {
                return false;
            }
        }
        return true;
    }

    /** Returns true if no cell in rows [off, len) of the column is dark. */
    private static boolean isWhiteVertical(byte[][] image, int col, int off, int len) {
        off = Math.max(off, 0);
        len = Math.min(len, image.length);
        for (int i = off; i < len; i++) {
            // Rows are the first index, so this walks down the column.
            if (image[i][col] == 1) {
                return false;
            }
        }
        return true;
    }

    static int applyMaskPenaltyRule2(ByteMatrix matrix) {
    	/*规则二：每个颜色相同的 2*2 模块块（2 个模块宽 2 个模块高，共 4 个模块）算 N2（3分）分，
        互相重叠的 2*2 块会重复计算。*/
    	final int N2 = 3;
    	byte[][] image = matrix.getArray();
    	int cols = matrix.getWidth();
    	int rows = matrix.getHeight();
    	// With fewer than two rows or columns the loops never run and the score is 0; otherwise
    	// the result is always a multiple of 3.
    	int score = 0;

        // The loops stop one short of the last row and column so the +1 indices stay in range.
        // Overlapping blocks each count, so a 3x3 area of one colour holds four blocks and scores
        // 12.
        for (int row = 0; row < rows - 1; row++) {
            for (int col = 0; col < cols - 1; col++) {
                byte topLeft = image[row][col];
                byte topRight = image[row][col + 1];
                byte bottomLeft = image[row + 1][col];
                byte bottomRight = image[row + 1][col + 1];

                byte same = topLeft;
                if (same == topRight && same == bottomLeft && same == bottomRight) {
                    score++;
                }
            }
        }
        return score * N2;
    }

    static int applyMaskPenaltyRule3(ByteMatrix matrix) {
    	/*规则三为，如果行、列内的颜色模块存在 1:1:3:1:1 的图形，并且任一侧连续 4 个白色模块，则算N3（40 分）分，
            多一个这样的图形，就多算一次 40 分。*/
    	final int N3 = 40;
    	byte[][] image = matrix.getArray();
    	int cols = matrix.getWidth();
    	int rows = matrix.getHeight();
    	int score = 0;

    	// Each cell is tried as the start of the pattern in both directions. Because the two side
    	// checks are joined by ||, a pattern with light space on both sides still scores only once
    	// per direction.
    	for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                // col + 6 < cols keeps the seven-cell dark, light, dark, dark, dark, light, dark
                // pattern inside the row. Because the helpers clamp, a pattern touching an edge
                // has an empty side that passes the four-light check.
                byte[] rowbits = image[row];

                // The first condition is for horizontal and the second is for vertical.
                if ((col + 6 < cols && rowbits[col] == 1 && rowbits[col + 1] == 0 && rowbits[col + 2] == 1
                        && rowbits[col + 3] == 1 && rowbits[col + 4] == 1 && rowbits[col + 5] == 0 && rowbits[col + 6] == 1) &&
                        (isWhiteHorizontal(rowbits, col - 4, col) || isWhiteHorizontal(rowbits, col + 7, col + 11))) {

                    score++;
                }

                // The same check runs down the column from this cell, so one position can add two
                // matches.
                if ((row + 6 < rows && image[row + 0][col] == 1 && image[row + 1][col] == 0 && image[row + 2][col] == 1
                        && image[row + 3][col] == 1 && image[row + 4][col] == 1 && image[row + 5][col] == 0
                        && image[row + 6][col] == 1) &&
                        (isWhiteVertical(image, col, row - 4, row) || isWhiteVertical(image, col, row + 7, row + 11))) {

                    score++;
                }
            }
        }

        return score * N3;
    }
    /**
     * |2·dark − total| * 10 / total equals the distance of the dark share from 50%, in percent,
     * divided by 5 and floored by the integer division. For example, 54 dark out of 100 cells
     * gives 8 * 10 / 100 = 0 steps.
     */
    static int applyMaskPenaltyRule4(ByteMatrix matrix) {
        byte[][] image = matrix.getArray();
        int cols = matrix.getWidth();
        int rows = matrix.getHeight();
        int one = 0;
        int total = rows * cols;

        for (int row = 0; row < rows; row++) {
            byte[] bits = image[row];
            for (int col = 0; col < cols; col++) {
                if (bits[col] == 1) {
                    one++;
                }
            }
        }
        
        /*规则四，深色模块占总面积的比例与 50% 相差越大，得分就越高：
         * 每偏离 5%（向下取整）算 10 分。
         */
        int percent = Math.abs(one * 2 - total) * 10 / total;
        // For example, 60 dark out of 100 cells gives |120 - 100| * 10 / 100 = 2 steps, so 20
        // points. A total of 0 makes the division throw ArithmeticException.
        return percent * 10;

    }
}
