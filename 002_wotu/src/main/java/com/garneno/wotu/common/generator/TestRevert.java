/*
 * Prints, through reflection, the annotations on each field declared directly in MyBook. For each
 * field that carries @OneToMany, it first prints that mapping's mappedBy, fetch, cascade and
 * orphanRemoval values, then the field's full annotation list, then a separator line.
 */
package com.garneno.wotu.common.generator;

import cn.hutool.core.util.ArrayUtil;

import com.garneno.wotu.gen.entity.MyBook;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import javax.persistence.CascadeType;
import javax.persistence.OneToMany;

public class TestRevert {
    public static void main(String[] args) {

        try{

            // 属性  fields
            Field[] fields = MyBook.class.getDeclaredFields();


            for (Field field: fields){
                String fieldName = field.getName();

                // 属性上的注解
                Annotation[] allAnnos = field.getAnnotations();
                // 自己的注解
                field.getDeclaredAnnotations();
                field.getAnnotation(Schema.class);


                Annotation OneToManyAnno =
                        field.getAnnotation(OneToMany.class);

                // instanceof is false for null, so only fields carrying @OneToMany enter this
                // block.
                if(OneToManyAnno instanceof OneToMany){
                    OneToMany oneToMany = (OneToMany)OneToManyAnno;
                    System.out.println(
                            "mappedBy:" + oneToMany.mappedBy()
                    );

                    System.out.println(
                            "fetch:" + oneToMany.fetch()
                    );

                    CascadeType[] cascade =
                            oneToMany.cascade();
                    // Prints the cascade array's contents; an array's own toString would show only
                    // its type and hash.
                    System.out.println(
                            "cascade:" + ArrayUtil.toString(cascade)
                    );

                    System.out.println(
                            "orphanRemoval:" + oneToMany.orphanRemoval()
                    );

                    System.out.println("整个:" + OneToManyAnno);
                }


                // A field with no annotations gets an empty array, so only the header and a blank
                // line are printed.
                printAnnotation(fieldName + "：allAnnos", allAnnos);  // 属性上的所有annotation


                System.out.println("**************************************************\n");



            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private static void printAnnotation(
            String msg,
            Annotation... annotations
    ){
        System.out.println("==============" + msg + "======================");
        // Reached only when a caller passes a null array explicitly, since varargs with no
        // arguments give an empty array.
        if(annotations == null){
            System.out.println("Annotation is null");
            return;
        }
        for(Annotation annotation : annotations){
            System.out.println(annotation);
        }
        System.out.println();
    }
}
