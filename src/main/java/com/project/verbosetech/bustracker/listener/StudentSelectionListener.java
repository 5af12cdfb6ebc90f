/*
 * Callback through which a student list reports the student tapped in it.
 */
package com.project.verbosetech.bustracker.listener;

import com.project.verbosetech.bustracker.model.Student;

public interface StudentSelectionListener {
    void OnStudentSelected(Student student);
}
