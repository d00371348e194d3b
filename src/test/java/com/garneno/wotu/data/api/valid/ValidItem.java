/*
 * JPA entity for the repository REST validation tests, with an id the client assigns, a required
 * name and a note written only by the event handler.
 */
package com.garneno.wotu.data.api.valid;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;

@Entity
@Table(name = "t_valid_item")
public class ValidItem {
    /**
     * No generated value, so each create request must carry the id.
     */
    @Id
    private Long id;
    /**
     * NotBlank also refuses whitespace-only text such as a single space; the message text is what
     * the tests look for in the error body.
     */
    @NotBlank(message = "name is required")
    private String name;
    private String note;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
}
