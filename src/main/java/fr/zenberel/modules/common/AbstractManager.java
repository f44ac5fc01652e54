package fr.zenberel.modules.common;

/**
 * Base class of the managers.
 */
public abstract class AbstractManager {
}
