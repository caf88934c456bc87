package toolkit;

public class MathUtils {
    /**
     * Example: cantor(1, 2) is 1 + 3 + 1 + 4 = 9. Large arguments overflow int.
     */
    public static int cantor(int x, int y) {
        int a = (x * x + x) / 2;
        int b = (y * y + y) / 2;

        return a + b + x + (2 * y);
    }

}
