package fr.zenberel.modules.common.model.item;

/**
 * An app of the platform, by id.
 */
public class App extends BaseItem {

    public App(int id) {
        super(id, null);
    }
}
