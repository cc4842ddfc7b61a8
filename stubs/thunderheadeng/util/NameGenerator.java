// Stand-in replacement for thunderheadeng.util.NameGenerator (the maker's utility library): called members only.
package thunderheadeng.util;

import java.util.Collection;
import java.util.function.Predicate;

// Makes names no existing object uses.
public class NameGenerator {
    private final Predicate<String> d_taken;

    public NameGenerator(Predicate<String> taken) { d_taken = taken; }

    public NameGenerator(Collection<String> names) { this(names::contains); }

    public boolean isValidName(String name) { return name != null && !name.isEmpty() && !d_taken.test(name); }

    // the name itself if free, else the name with the first free number appended ("FUEL" -> "FUEL_1")
    public String generateValidName(String name) {
        if (isValidName(name))
            return name;
        String base = name.replaceFirst("_\\d+$", "");
        for (int n = 1;; n++)
            if (isValidName(base + "_" + n))
                return base + "_" + n;
    }
}
