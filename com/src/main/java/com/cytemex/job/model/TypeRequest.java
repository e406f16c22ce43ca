/*
 * Lists four request kinds: ALL plus three numbered types.
 */
package com.cytemex.job.model;

public enum TypeRequest {
    ALL, TYPE_01, TYPE_03, TYPE_04
}
