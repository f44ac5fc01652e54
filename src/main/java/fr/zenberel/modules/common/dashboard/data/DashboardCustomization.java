package fr.zenberel.modules.common.dashboard.data;

/**
 * Whether the user may customize a dashboard.
 */
public enum DashboardCustomization {
    NONE, EDIT
}
