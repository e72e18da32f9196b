package com.bravara.data.batchPicking;

import java.io.Serializable;

/**
 * The user a picking group is picked by. Nothing reads its fields, so it keeps none; it is
 * Serializable so a PickingGroup can travel in an Intent.
 */
public class Picker implements Serializable {
}
