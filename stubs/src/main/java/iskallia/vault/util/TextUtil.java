// Stand-in for Vault Hunters' text helpers: a number with its digits grouped by commas, counting runs.
package iskallia.vault.util;

import java.util.Locale;

public final class TextUtil {
    public static int fullNumberRuns;

    public static String fullNumber(long l) {
        fullNumberRuns++;
        return String.format(Locale.ROOT, "%,d", l);
    }
}
