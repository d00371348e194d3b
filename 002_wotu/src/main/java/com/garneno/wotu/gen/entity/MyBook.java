/*
 * JPA entity mapped to table my_book, with id as the primary key and the book_name and price
 * columns, each titled for the API schema.
 */
package com.garneno.wotu.gen.entity;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 书
 */
@Data
@Entity
@Table(name = "my_book")
@Schema(title = "书")
public class MyBook {

    @Id
    private Long id;

    @Schema(title = "书名")
    @Column(name = "book_name")
    private String bookName;

    @Schema(title = "价格")
    @Column(name = "price")
    private Double price;
}
