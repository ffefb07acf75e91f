package com.evlanix.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type for parsing: {@code new Typer<List<Cate>>(){}.type}.
 */
public abstract class Typer<T> {
    public final Type type;

    protected Typer() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
