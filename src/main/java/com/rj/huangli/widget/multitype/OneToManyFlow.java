package com.rj.huangli.widget.multitype;

/**
 * First step of registering several binders for one item class:
 * {@code register(Item.class).to(a, b).withClassLinker(linker)}.
 */
public class OneToManyFlow<T> {

    private final MultiTypeAdapter adapter;
    private final Class<? extends T> clazz;

    OneToManyFlow(MultiTypeAdapter adapter, Class<? extends T> clazz) {
        this.adapter = adapter;
        this.clazz = clazz;
    }

    @SafeVarargs
    public final OneToManyEndpoint<T> to(ItemBinder<T, ?, ?>... binders) {
        // Nothing is registered until withClassLinker is called on the result.
        return new OneToManyEndpoint<>(adapter, clazz, binders);
    }
}
