/*
 * Severities in ascending order; LogUpload filters by ordinal.
 */
package com.fennolor.log.constants;

public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
