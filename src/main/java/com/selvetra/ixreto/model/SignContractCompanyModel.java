/*
 * Wraps a private list of CompanyModel entries that starts empty.
 */
package com.selvetra.ixreto.model;

import java.util.ArrayList;

public class SignContractCompanyModel {
    private ArrayList<CompanyModel> companyList = new ArrayList<>();

}
