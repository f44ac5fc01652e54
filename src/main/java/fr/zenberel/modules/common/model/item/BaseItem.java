package fr.zenberel.modules.common.model.item;

import java.io.Serializable;

/**
 * An item of the app (an app, a favorite...), with an optional type.
 */
public class BaseItem implements Serializable {

    private int id;
    private Type type;

    public static class Type implements Serializable {
        private String key;

        public Type(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public BaseItem(int id, Type type) {
        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public Type getType() {
        return type;
    }
}
