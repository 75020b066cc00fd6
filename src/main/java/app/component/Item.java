/*
 * An immutable key/value pair with value equality. The only way in is of, and the constructor
 * rejects a null key or value, so equals, hashCode and toString can use both parts without null
 * checks.
 */
package app.component;

/**
 * One key/value pair, such as a library name and its version.
 */
public final class Item {
    private final String key;
    private final String value;

    private Item(String key, String value) {
        if (key == null) {
            throw new NullPointerException("Null key");
        }
        if (value == null) {
            throw new NullPointerException("Null value");
        }
        this.key = key;
        this.value = value;
    }

    public static Item of(String key, String value) {
        return new Item(key, value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Item)) {
            return false;
        }
        Item that = (Item) o;
        return key.equals(that.key) && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        // Multiplies the key hash by 1000003 and XORs in the value hash, so swapping key and value
        // usually changes the result: hashes 1 and 2 give 1000001, while 2 and 1 give 2000007.
        return key.hashCode() * 1000003 ^ value.hashCode();
    }

    @Override
    public String toString() {
        return key + "/" + value;
    }
}
