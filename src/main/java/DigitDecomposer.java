public class DigitDecomposer {
    public DigitDecomposer() {
    }

    /**
     * Writes one decimal digit per slot, least significant at index 0, so nums needs at least 9
     * entries. Returns the index of the highest digit, which is the digit count minus one. A value
     * of one billion or more, which would need a tenth slot, is written as 999999999.
     */
    public int splitDigits(int[] nums, int val) {
        int numdigits = 0;
        int divide = 0;
        int i = 0;
        int value = Math.min(val, 999999999);
        for (i = 0; i < 9; i++) {
            nums[i] = 0;
        }

        if (value > 99999) {
            if (value > 99999999) {
                divide = 100000000;
                numdigits = 8;
            } else if (value > 9999999) {
                divide = 10000000;
                numdigits = 7;
            } else if (value > 999999) {
                divide = 1000000;
                numdigits = 6;
            } else {
                divide = 100000;
                numdigits = 5;
            }
        } else if (value > 9999) {
            divide = 10000;
            numdigits = 4;
        } else if (value > 999) {
            divide = 1000;
            numdigits = 3;
        } else if (value > 99) {
            divide = 100;
            numdigits = 2;
        } else if (value > 9) {
            divide = 10;
            numdigits = 1;
        } else {
            divide = 1;
            numdigits = 0;
        }

        int n = numdigits;

        int digit;
        // Runs numdigits+1 times. Each pass finds the largest i with divide*i <= value. For 305:
        // divide 100 gives nums[2]=3, then nums[1]=0, then nums[0]=5.
        for (digit = numdigits; n >= 0; --n) {
            for (i = 1; i < 11; ++i) {
                if (value - divide * i < 0) {
                    nums[digit] = i - 1;
                    // At the units digit nothing is subtracted and the position does not move, so
                    // the loop ends there.
                    if (digit != 0) {
                        value -= divide * nums[digit];
                        --digit;
                        divide /= 10;
                    }
                    break;
                }
            }
        }
        return numdigits;
    }
}
