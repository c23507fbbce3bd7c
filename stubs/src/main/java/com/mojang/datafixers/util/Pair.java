// Stand-in for DataFixerUpper's pair.
package com.mojang.datafixers.util;

public record Pair<F, S>(F first, S second) {
}
