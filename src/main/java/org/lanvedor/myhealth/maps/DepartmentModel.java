package org.lanvedor.myhealth.maps;

/**
 * One entry of a floor's department, lab, cafeteria or restroom list.
 */
public class DepartmentModel {
}
