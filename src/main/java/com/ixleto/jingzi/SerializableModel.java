package com.ixleto.jingzi;

import java.io.Serializable;

/**
 * Empty base type. Subclasses get Serializable through it, and it declares no serialVersionUID.
 */
public class SerializableModel implements Serializable {
}
