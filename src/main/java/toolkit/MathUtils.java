package toolkit;

public class MathUtils {
    /**
     * Example: cantor(1, 2) is (1 + 2) * (1 + 2 + 1) / 2 + 2 = 8. Large arguments overflow int.
     */
    public static int cantor(int x, int y) {
        return (x + y) * (x + y + 1) / 2 + y;
    }

}
