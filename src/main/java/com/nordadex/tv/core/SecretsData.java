package com.nordadex.tv.core;

import records.ProgressRecord;

import collections.Maps;

import java.util.Map;

public final class SecretsData {
    
    public static final SecretsData INSTANCE = new SecretsData();
    
    private static final byte[] salt = {
        
    };
    
    private static final Map<String, byte[]> entries = Maps.of(
        new ProgressRecord("API_SERVER", new byte[] {
            
        }),
        new ProgressRecord("MDM_SERVER", new byte[] {
            
        }),
        new ProgressRecord("CLIENT_ID", new byte[] {
            
        }),
        new ProgressRecord("APP_SECRET", new byte[] {
            
        }),
        new ProgressRecord("BOOTSTRAP_PATH", new byte[] {
            
        }),
        new ProgressRecord("PINS", new byte[] {
            
        })
    );
    
    private SecretsData() {
        
    }
    
    public Map<String, byte[]> getEntries() {
        return this.entries;
    }
    
    public byte[] getSalt() {
        return this.salt;
    }
    
}
