/*
 * Holds search and selection values as mutable fields behind getters and setters: a name, a search
 * term, state and district values with separate position values, and two on/off flags, with no
 * logic linking any of them.
 */
package com.valbelix.loyaltylibrary.modal.java;

public class Filter {

    private String name;
    private String searchTerm;
    /**
     * state and district start at -1, not 0, so a Filter whose setters were never called reports
     * -1 for both, and readers can test for that value.
     */
    private int state = -1;
    private int district = -1;
    /**
     * Positions default to 0 and are stored on their own: setting state does not change
     * statePosition, nor does district change districtPosition, so callers keep each pair in step.
     */
    private int statePosition;
    private int districtPosition;
    private boolean isRetailerSelected;
    private boolean isMechanicSelected;

    public boolean isRetailerSelected() {
        return isRetailerSelected;
    }

    public void setRetailerSelected(boolean retailerSelected) {
        isRetailerSelected = retailerSelected;
    }

    public boolean isMechanicSelected() {
        return isMechanicSelected;
    }

    public void setMechanicSelected(boolean mechanicSelected) {
        isMechanicSelected = mechanicSelected;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDistrict() {
        return district;
    }

    public void setDistrict(int district) {
        this.district = district;
    }

    public int getStatePosition() {
        return statePosition;
    }

    public void setStatePosition(int statePosition) {
        this.statePosition = statePosition;
    }

    public int getDistrictPosition() {
        return districtPosition;
    }

    public void setDistrictPosition(int districtPosition) {
        this.districtPosition = districtPosition;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }
}
