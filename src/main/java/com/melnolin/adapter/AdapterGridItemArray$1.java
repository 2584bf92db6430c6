package com.melnolin.adapter;

/**
 * Has no fields or methods.
 */
class AdapterGridItemArray$1
{
}
