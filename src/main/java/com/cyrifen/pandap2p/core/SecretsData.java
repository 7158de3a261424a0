/*
 * Holds one shared instance that exposes a fixed byte array and a fixed map from string keys to
 * byte arrays, both built once when the class loads and returned by the getters without copying.
 */
package com.cyrifen.pandap2p.core;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import java.util.Map;

public final class SecretsData {
    
    public static final SecretsData INSTANCE = new SecretsData();
    
    private static final byte[] salt = {
        
    };
    
    /**
     * Keys are fixed names; each maps to its own byte array.
     */
    private static final Map<String, byte[]> entries = MapsKt.mapOf(
        new Pair<>("API_SERVER", new byte[] {
            
        }),
        new Pair<>("MDM_SERVER", new byte[] {
            
        }),
        new Pair<>("CLIENT_ID", new byte[] {
            
        }),
        new Pair<>("APP_SECRET", new byte[] {
            
        }),
        new Pair<>("BOOTSTRAP_PATH", new byte[] {
            
        }),
        new Pair<>("PINS", new byte[] {
            
        })
    );
    
    /**
     * Private, so INSTANCE stays the only instance.
     */
    private SecretsData() {
        
    }
    
    public Map<String, byte[]> getEntries() {
        return this.entries;
    }
    
    public byte[] getSalt() {
        return this.salt;
    }
    
}
