package com.evnotra.freezing.entity;

import java.util.List;

/**
 * The reply envelope whose data is a JSON array.
 */
public class BaseFiledList<T> extends BaseFiled<List<T>> {
}
