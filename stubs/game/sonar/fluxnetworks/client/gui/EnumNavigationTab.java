package sonar.fluxnetworks.client.gui;

/** Stand-in for the base mod's screen tabs. */
public enum EnumNavigationTab {
    TAB_HOME
}
