package com.brirenix.mobile.network;

// Simple model for favorite response
public class FavoriteResponse {
    /**
     * Unannotated, so it reads the JSON key status. Null when absent.
     */
    private String status;
    
    public String getStatus() {
        return status;
    }
}
