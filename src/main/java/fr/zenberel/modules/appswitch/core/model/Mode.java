package fr.zenberel.modules.appswitch.core.model;

/**
 * Kind of apps the app switch lists, which sets its texts.
 */
public enum Mode {
    CITY, MOUNTAIN
}
