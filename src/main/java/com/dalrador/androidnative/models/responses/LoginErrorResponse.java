package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import java.util.List;

// Sample:
//
// {
//     "errors": [
//         {
//             "status": 401,
//             "code": "auth2_e0increcred",
//             "title": "Invalid username and/or password entered.",
//             "detail": "Invalid username and/or password entered. Please, make sure that your password is correct. Passwords are case-sensitive."
//         }
//     ]
// }
public class LoginErrorResponse {
    /**
     * A list of error objects. The class comment above shows a sample.
     */
    @Nullable
    public List<Error> errors;

    public class Error {
        /**
         * Carries the HTTP status, such as 401 for bad credentials.
         */
        public int status;
        public String code;
        public String title;
        public String detail;
    }
}
