package com.selnoto.sd1.promosi;

/**
 * Only used as the element type of an unused list in LocationFragment.
 */
public class LokasiGerai {
}
