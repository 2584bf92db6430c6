package com.melnolin.adapter;

/**
 * Declares no members and holds no state.
 */
class AdapterSearchwords$1 {
}
