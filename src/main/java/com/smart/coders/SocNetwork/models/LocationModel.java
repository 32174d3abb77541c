package com.smart.coders.SocNetwork.models;

/**
 * Plain response object that is not stored in Realm: the name of the place found at the
 * coordinates sent to GlobalAPI.getCurrentPlace.
 */
public class LocationModel {
    String Place;

    public String getPlace() {
        return Place;
    }
}
