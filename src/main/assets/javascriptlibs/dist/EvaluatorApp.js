// The form expression evaluator. services/javascript/JavascriptEvaluator.kt loads this file into
// QuickJS as a classic script, after defining the globals androidLogService (LoggerWrapper) and
// formModelProvider (IFormModelProvider), and per form item evaluates
// EvaluatorFactory.createEvaluator().evaluate('<uniqueId>'), which returns the JSON text of an
// EvaluateResult: {"errors": [...], "results": {...}} with the keys of dtos/Results.kt.
// Each scheme setting flagged as an expression (isVisibleExpression, minValueExpression, ...; the
// Expression item's value always) is evaluated as JavaScript with the names of the item's context
// in scope; a setting not flagged keeps its literal value, converted as
// Results.createInstanceNoJavascriptEvaluation does.
var EvaluatorFactory = (function () {
    'use strict';

    // Results.getResultsDefaultValues()
    const DEFAULTS = {
        isVisible: false,
        numberMinValue: -999999,
        numberMaxValue: 999999,
        numberDefaultValue: 0,
        boolDefaultValue: false,
        expressionDefaultValue: null,
        preciosEspaciosPuertas: 100,
        preciosEspaciosNiveles: 15,
        preciosEspaciosFrentes: 10,
        preciosEspaciosPlanograma: true,
        repeatMinQuantity: 50,
        repeatMaxQuantity: 0,
        selectParent: null,
        stringMinLength: 0,
        stringMaxLength: 500,
        stringDefaultValue: '',
        imageMaxSize: 5,
    };

    // Per scheme type (the scheme's "type", lower case): [setting, its expression flag (null:
    // always an expression), Results key, kind of value]. isVisible applies to every type.
    const SETTINGS = {
        number: [
            ['minValue', 'minValueExpression', 'numberMinValue', 'decimal'],
            ['maxValue', 'maxValueExpression', 'numberMaxValue', 'decimal'],
            ['defaultValue', 'defaultValueExpression', 'numberDefaultValue', 'decimal'],
        ],
        bool: [['defaultValue', 'defaultValueExpression', 'boolDefaultValue', 'boolean']],
        expression: [['value', null, 'expressionDefaultValue', 'any']],
        preciosespacios: [
            ['puertas', 'puertasExpression', 'preciosEspaciosPuertas', 'integer'],
            ['niveles', 'nivelesExpression', 'preciosEspaciosNiveles', 'integer'],
            ['frentes', 'frentesExpression', 'preciosEspaciosFrentes', 'integer'],
            ['planograma', 'planogramaExpression', 'preciosEspaciosPlanograma', 'boolean'],
        ],
        repeat: [
            ['minQuantity', 'minQuantityExpression', 'repeatMinQuantity', 'integer'],
            ['maxQuantity', 'maxQuantityExpression', 'repeatMaxQuantity', 'integer'],
        ],
        select: [['parent', 'parentExpression', 'selectParent', 'text?']],
        string: [
            ['minLength', 'minLengthExpression', 'stringMinLength', 'integer'],
            ['maxLength', 'maxLengthExpression', 'stringMaxLength', 'integer'],
            ['defaultValue', 'defaultValueExpression', 'stringDefaultValue', 'text'],
        ],
        image: [['maxSize', 'maxSizeExpression', 'imageMaxSize', 'integer']],
    };

    const KIND_NAMES = {
        boolean: 'un booleano', integer: 'un entero', decimal: 'un número', text: 'un texto',
        'text?': 'un texto o null', any: 'un texto, número, booleano o null',
    };

    const IDENTIFIER = /^[\p{L}_$][\p{L}\p{N}_$]*$/u;
    const RESERVED = new Set(('break case catch class const continue debugger default delete do else ' +
        'enum export extends false finally for function if import in instanceof new null return ' +
        'super switch this throw true try typeof var void while with yield let static implements ' +
        'interface package private protected public await arguments eval undefined NaN Infinity')
        .split(' '));
    const DECIMAL_TEXT = /^[+-]?(\d+\.?\d*|\.\d+)([eE][+-]?\d+)?$/;
    const INTEGER_TEXT = /^[+-]?\d+$/;

    function log(level, message) {
        try {
            androidLogService[level](String(message));
        } catch (e) {
            // logging must never break an evaluation
        }
    }

    // A literal (setting not flagged) converted as Results.createInstanceNoJavascriptEvaluation
    // does: a string is parsed, anything unusable gives the Results default (logged).
    function fromLiteral(value, kind, key) {
        const fallback = (why) => {
            log('warning', `${key}: ${why}, se usa el valor por defecto ${JSON.stringify(DEFAULTS[key])}`);
            return DEFAULTS[key];
        };
        switch (kind) {
            case 'boolean':
                if (typeof value === 'boolean') return value;
                if (typeof value === 'string') return value.trim().toLowerCase() === 'true';
                return fallback(`se esperaba un booleano y se recibió ${JSON.stringify(value)}`);
            case 'integer':
                if (Number.isInteger(value)) return value;
                if (typeof value === 'string' && INTEGER_TEXT.test(value.trim())) return parseInt(value.trim(), 10);
                return fallback(`se esperaba un entero y se recibió ${JSON.stringify(value)}`);
            case 'decimal':
                if (typeof value === 'number' && Number.isFinite(value)) return value;
                // kept as text, so the BigDecimal keeps its digits
                if (typeof value === 'string' && DECIMAL_TEXT.test(value.trim())) return value.trim();
                return fallback(`se esperaba un número y se recibió ${JSON.stringify(value)}`);
            case 'text':
                return typeof value === 'string' ? value : fallback('se esperaba un texto');
            case 'text?':
                return typeof value === 'string' ? value : null;
            default:
                return value === undefined ? null : value;
        }
    }

    // The value of an expression, or undefined when it has the wrong type.
    function checkKind(value, kind) {
        switch (kind) {
            case 'boolean': return typeof value === 'boolean' ? value : undefined;
            case 'integer': return Number.isInteger(value) ? value : undefined;
            case 'decimal': return typeof value === 'number' && Number.isFinite(value) ? value : undefined;
            case 'text': return typeof value === 'string' ? value : undefined;
            case 'text?': return value === null || value === undefined ? null : typeof value === 'string' ? value : undefined;
            default:
                if (value === null || value === undefined) return null;
                if (typeof value === 'number') return Number.isFinite(value) ? value : undefined;
                return typeof value === 'string' || typeof value === 'boolean' ? value : undefined;
        }
    }

    // The names an expression sees: the visit context (e.g. Tienda), then the item's context.
    // The app's context marks the names of the item's own level with a leading "_" (_precio,
    // _parent); each is in scope both with and without that mark.
    function buildScope(context, visitContext) {
        const scope = {};
        for (const [name, value] of Object.entries(visitContext || {})) scope[name] = value;
        for (const [name, value] of Object.entries(context || {})) {
            scope[name] = value;
            if (name.length > 1 && name[0] === '_' && !(name.substring(1) in context)) scope[name.substring(1)] = value;
        }
        for (const name of Object.keys(scope)) {
            if (!IDENTIFIER.test(name) || RESERVED.has(name)) delete scope[name];
        }
        return scope;
    }

    function runExpression(text, scope) {
        const names = Object.keys(scope);
        const fn = new Function(...names, `'use strict';\nreturn (\n${text}\n);`);
        return fn(...names.map((name) => scope[name]));
    }

    function readJson(text) {
        return text === null || text === undefined || text === '' ? {} : JSON.parse(text);
    }

    class Evaluator {
        evaluate(formItemUniqueId) {
            const errors = [];
            const results = Object.assign({}, DEFAULTS);
            try {
                const item = readJson(formModelProvider.getFormItem(formItemUniqueId));
                const scheme = item.formScheme || {};
                const type = String(scheme.type || item.type || '').toLowerCase();
                const label = `${scheme.name || formItemUniqueId} (${type})`;
                let scope = null;
                const getScope = () => scope || (scope = buildScope(
                    readJson(formModelProvider.getContext(formItemUniqueId)),
                    readJson(formModelProvider.getVisitContext(formItemUniqueId))));

                const settings = [['isVisible', 'isVisibleExpression', 'isVisible', 'boolean']]
                    .concat(SETTINGS[type] || []);
                for (const [setting, flag, key, kind] of settings) {
                    const value = scheme[setting];
                    if (flag !== null && scheme[flag] !== true) {
                        results[key] = fromLiteral(value, kind, key);
                        continue;
                    }
                    try {
                        const evaluated = typeof value === 'string' ? runExpression(value, getScope()) : value;
                        const checked = checkKind(evaluated, kind);
                        if (checked === undefined) {
                            errors.push(`${label}: la expresión de ${setting} (${JSON.stringify(value)}) dio ` +
                                `${JSON.stringify(evaluated) || String(evaluated)} y se esperaba ${KIND_NAMES[kind]}; ` +
                                `se usa ${JSON.stringify(DEFAULTS[key])}`);
                        } else {
                            results[key] = checked;
                        }
                    } catch (e) {
                        errors.push(`${label}: error al evaluar la expresión de ${setting} ` +
                            `(${JSON.stringify(value)}): ${e && e.message ? e.message : e}; se usa ${JSON.stringify(DEFAULTS[key])}`);
                    }
                }
                log('debug', `Evaluado ${label}: ${JSON.stringify(results)}`);
            } catch (e) {
                errors.push(`No se pudo evaluar el item ${formItemUniqueId}: ${e && e.message ? e.message : e}`);
            }
            errors.forEach((message) => log('warning', message));
            return JSON.stringify({ errors: errors, results: results });
        }
    }

    return {
        createEvaluator() {
            return new Evaluator();
        },
    };
})();
