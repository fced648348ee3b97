// Stand-in for TACZ 1.1.x com.tacz.guns.api.modifier.JsonProperty: a value an attachment modifier read from pack JSON.
package com.tacz.guns.api.modifier;

public class JsonProperty<T> {
    private final T value;

    public JsonProperty(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
