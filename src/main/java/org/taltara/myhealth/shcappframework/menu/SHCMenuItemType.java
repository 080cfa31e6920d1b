/*
 * The three kinds of entry that the SHCMenuItem factories produce.
 */
package org.taltara.myhealth.shcappframework.menu;

public enum SHCMenuItemType {
    TYPE_ITEM, TYPE_SECTION, TYPE_APP_MODE

}
