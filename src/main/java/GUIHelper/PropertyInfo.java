package GUIHelper;

/**
 * One property of a device as the console shows it.
 */
public class PropertyInfo {
    public String name;
    public String value;
    public String description;

    /**
     * Leaves name, value and description null.
     */
    public PropertyInfo() {
    }

    public PropertyInfo(String name, String value) {
        this.name = name;
        this.value = value;
        // Until it is set otherwise, the description repeats the name.
        this.description = name;
    }
}
