/*
 * Immutable holder for one additional-service row: seven strings set once in the constructor and
 * read back through getters, with no checks, so any of them is null if the caller passes null.
 */
package com.valnerix.ui.additionalServices;

public class AdditionalService {
    private final String id, name, address, desc, url, phone, type;

    public AdditionalService(String id, String name, String address, String desc, String url, String phone, String type) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.desc = desc;
        this.url = url;
        this.phone = phone;
        this.type = type;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getAddress() { return address; }

    public String getDesc() { return desc; }

    public String getUrl() { return url; }

    public String getPhone() { return phone; }

    public String getType() { return type; }
}
