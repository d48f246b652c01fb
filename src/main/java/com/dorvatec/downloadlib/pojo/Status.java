package com.dorvatec.downloadlib.pojo;

/**
 * Add new constants at the end, because inserting them earlier shifts ordinals.
 */
public enum Status {
    // To determine Download status
    ON_PROGRESS,
    SUCCESS,
    FAILURE;
}
