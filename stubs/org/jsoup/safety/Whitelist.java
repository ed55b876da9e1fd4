// Stand-in for jsoup's old org.jsoup.safety.Whitelist (renamed Safelist in the jsoup on the class path): hands on to Safelist.
package org.jsoup.safety;

/**
 * The tags and attributes that cleaning keeps; a {@link Safelist} under its old name.
 */
public class Whitelist extends Safelist {

    private Whitelist(Safelist copy) {
        super(copy);
    }

    public static Whitelist basic() {
        return new Whitelist(Safelist.basic());
    }

    public static Whitelist relaxed() {
        return new Whitelist(Safelist.relaxed());
    }

    @Override
    public Whitelist addAttributes(String tag, String... attributes) {
        super.addAttributes(tag, attributes);
        return this;
    }
}
