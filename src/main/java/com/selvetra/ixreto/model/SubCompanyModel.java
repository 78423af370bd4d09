/*
 * Holds a list of plain strings, starting empty.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;
import java.util.List;

public class SubCompanyModel {

    public List<String> list = new ArrayList<>();
}
