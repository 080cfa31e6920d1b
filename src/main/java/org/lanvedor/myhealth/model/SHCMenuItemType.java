/*
 * Tells selectable menu entries apart from section header rows.
 */
package org.lanvedor.myhealth.model;

public enum SHCMenuItemType {
    TYPE_ITEM,
    TYPE_SECTION
}
