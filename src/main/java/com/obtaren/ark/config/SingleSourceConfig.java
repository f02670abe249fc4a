/*
 * Serializable class with a version UID and no fields.
 */
package com.obtaren.ark.config;

import java.io.Serializable;

public class SingleSourceConfig implements Serializable {
    private static final long serialVersionUID = 4043674389220045052L;
}
